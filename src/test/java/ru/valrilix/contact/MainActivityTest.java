/*
 * Checks that launching MainActivity runs it under MainApplication, titles the screen "CONTACT"
 * and registers an SSLPinning instance under the name "SSLPinning", all after one Robolectric
 * setup that drives the activity from creation through resume.
 */
package ru.valrilix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valrilix.contact.sslPinning.SSLPinning;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void launchRegistersSSLPinningWithTheRunningApp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertTrue(activity.getApplication() instanceof MainApplication);
    assertEquals("CONTACT", activity.getTitle());
    assertTrue(activity.getNativeModule("SSLPinning") instanceof SSLPinning);
  }
}
