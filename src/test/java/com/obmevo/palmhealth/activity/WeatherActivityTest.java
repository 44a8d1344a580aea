/*
 * Opens the weather screen and the weather card fragment against the test server and checks what
 * they show. The screen has six forecast rows and seven life-index rows with their texts, and its
 * refresh button hides until the reload is done. The card stays invisible until its data arrives,
 * then shows today's weather, the current temperature and the day's range.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.WeatherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Weather (no code opens the screen or shows the card: started by the host): six days and the life indexes. */
public class WeatherActivityTest extends ServerTest {

    @Test
    public void showsSixDaysAndSevenLifeIndexesAndRefreshesOnTap() throws Exception {
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();
        ListView days = (ListView) a.findViewById(R.id.weather_forecast_list1);
        ListView life = (ListView) a.findViewById(R.id.weather_forecast_list2);
        // Both lists fill asynchronously, so the check waits until both counts are reached.
        waitFor(() -> days.getAdapter().getCount() == 6 && life.getAdapter().getCount() == 7);
        assertEquals("今天", rowText(days, 0, R.id.weather_first_day));
        assertEquals("晴", rowText(days, 0, R.id.weather_first_weather));
        assertEquals("23℃~13℃", rowText(days, 0, R.id.weather_first_temperature));
        assertEquals("东风", rowText(days, 0, R.id.weather_first_direction));
        // Row 3 has different weather from row 0, so the rows are not copies of today.
        assertEquals("小雨", rowText(days, 3, R.id.weather_first_weather));
        assertEquals("穿衣指数", rowText(life, 0, R.id.secondlist_name));
        assertEquals("适宜", rowText(life, 6, R.id.secondlist_hint));

        View refresh = a.findViewById(R.id.weather_reflash_iv);
        refresh.performClick();
        // The button hides at once on tap, and the wait for it to show again marks the end of the
        // reload. The forecast count is still 6 afterwards.
        assertEquals(View.GONE, refresh.getVisibility());
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(6, days.getAdapter().getCount());
    }

    @Test
    public void theCardShowsTodaysWeatherOnceItArrives() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherFragment card = new WeatherFragment();
        // commitNow adds the card synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        TextView weather = (TextView) card.getView().findViewById(R.id.weahter_weather);
        // Invisible until the weather reply has been applied.
        assertEquals(View.INVISIBLE, weather.getVisibility());
        waitFor(() -> weather.getVisibility() == View.VISIBLE);
        assertEquals("晴", weather.getText().toString());
        assertEquals("19°", ((TextView) card.getView().findViewById(R.id.weahter_temperature)).getText().toString());
        assertEquals("23℃~13℃", ((TextView) card.getView().findViewById(R.id.weather_temperature_today)).getText().toString());
    }
}
