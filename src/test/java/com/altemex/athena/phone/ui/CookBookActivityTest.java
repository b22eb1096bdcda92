/*
 * Opens CookBookActivity in two ways and checks what it shows. A JSON array under EXTRA_COOK_BOOK
 * supplies the dish name for the title and the image address that the web view loads. A plain URL
 * under extra_url is loaded as it is. A plain Application is configured for the test run.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altemex.athena.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CookBookActivityTest {

    /**
     * Builds the activity with one string extra and runs it through setup.
     */
    private CookBookActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(CookBookActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRecipeFromTheNotificationOrTheMessageCentre() {
        CookBookActivity fromNotice = open("com.altemex.athena.EXTRA_COOK_BOOK",
                "[{\"dishName\":\"红烧肉\",\"imgAddress\":\"http://img.example.com/cookbook/hsr.jpg\"}]");
        assertEquals("红烧肉的做法", ((TextView) fromNotice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://img.example.com/cookbook/hsr.jpg",
                shadowOf((WebView) fromNotice.findViewById(R.id.wv_cook_book)).getLastLoadedUrl());

        CookBookActivity fromCentre = open("extra_url", "http://img.example.com/cookbook/mpdf.jpg");
        assertEquals("http://img.example.com/cookbook/mpdf.jpg",
                shadowOf((WebView) fromCentre.findViewById(R.id.wv_cook_book)).getLastLoadedUrl());
        // The back icon finishes the activity.
        fromCentre.findViewById(R.id.iv_back).performClick();
        assertTrue(fromCentre.isFinishing());
    }
}
