/*
 * A list entry of seven strings that can be passed between Android components through Parcel.
 * writeToParcel and readFromParcel must stay in the same field order: Parcel strings carry no
 * names, so adding, removing or reordering a field on one side only shifts every later value.
 */
package com.obmevo.palmhealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentListItem implements Parcelable {
    public String label;
    public String detail;
    public String idcard;
    public String documenttype;
    public String documentnumber;
    public String documentmodifieddate;
    public String extra;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(detail);
        dest.writeString(idcard);
        dest.writeString(documenttype);
        dest.writeString(documentnumber);
        dest.writeString(documentmodifieddate);
        dest.writeString(extra);
    }

    /**
     * Static and fed an existing instance, so it can fill a DocumentListItem created elsewhere,
     * which is what CREATOR does. It reads in exactly the order writeToParcel writes.
     */
    protected static void readFromParcel(Parcel in, DocumentListItem item) {
        item.label = in.readString();
        item.detail = in.readString();
        item.idcard = in.readString();
        item.documenttype = in.readString();
        item.documentnumber = in.readString();
        item.documentmodifieddate = in.readString();
        item.extra = in.readString();
    }

    /**
     * Parcelable types must expose a public static CREATOR; Android uses it to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<DocumentListItem> CREATOR = new Creator<DocumentListItem>() {
        @Override
        public DocumentListItem createFromParcel(Parcel source) {
            DocumentListItem item = new DocumentListItem();
            readFromParcel(source, item);
            return item;
        }

        @Override
        public DocumentListItem[] newArray(int size) {
            return new DocumentListItem[size];
        }
    };
}
