/*
 * Stand-in backend: routes of one area (filled in by that area's work).
 */
package standin;

class InfoApi {

    InfoApi(StandInServer s) {
    }
}
