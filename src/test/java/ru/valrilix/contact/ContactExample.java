/*
 * Command-line driver that boots MainActivity under Robolectric, looks up the registered
 * SSLPinning module and invokes the one bridge method named by the method property, printing the
 * callback's first argument. Other inputs come from system properties: url, bearer (default
 * empty), json (default "{}"), and files holding one certificate or a whitespace-separated
 * certificate list. An unknown or missing method only prints the usage text.
 */
package ru.valrilix.contact;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.valrilix.contact.sslPinning.SSLPinning;

/**
 * The start: launches MainActivity as the launcher would and calls one method of the module "SSLPinning".
 * mvn -q test -Dtest=ContactExample -Dmethod=NAME [-Dcert=FILE] [-Dcerts=FILE] [-Durl=URL] [-Dbearer=B] [-Djson=J]
 */
@RunWith(RobolectricTestRunner.class)
public class ContactExample {

  private static final String USAGE = "Call one method: -Dmethod=getSSH | getListCerts -Dcert=FILE"
      + " | httpGet, httpDelete -Durl=URL -Dbearer=B -Dcerts=FILE | httpPost, httpPut -Durl=URL -Djson=J -Dbearer=B -Dcerts=FILE"
      + " (FILE: base64 certificates, one a line)";

  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Sends Android log output to the console so the module's log lines appear beside the answers;
    // it is set after setup, so logs from launch are not shown.
    ShadowLog.stream = System.out;
    SSLPinning module = (SSLPinning) activity.getNativeModule("SSLPinning");
    System.out.println("Running " + activity.getTitle() + " with the module " + module.getName());

    String method = System.getProperty("method", "");
    String url = System.getProperty("url");
    String bearer = System.getProperty("bearer", "");
    String json = System.getProperty("json", "{}");
    Callback callback = args -> System.out.println(method + " answered: " + args[0]);
    switch (method) {
      case "getSSH": module.getSSH(callback); break;
      // Trimmed so a trailing newline in the file doesn't reach the module as part of the base64
      // text.
      case "getListCerts": module.getListCerts(read("cert").trim(), callback); break;
      case "httpGet": module.httpGet(url, bearer, certs(), callback); break;
      case "httpPost": module.httpPost(url, json, bearer, certs(), callback); break;
      case "httpPut": module.httpPut(url, json, bearer, certs(), callback); break;
      case "httpDelete": module.httpDelete(url, bearer, certs(), callback); break;
      default: System.out.println(USAGE);
    }
  }

  private static String read(String property) throws Exception {
    // Path.of gets null when the property is unset and throws, so a method that needs a file fails
    // without that property.
    return Files.readString(Path.of(System.getProperty(property)));
  }

  private static ReadableArray certs() throws Exception {
    // Splits on any run of whitespace, e.g. "A\nB\n" trims to "A\nB" and gives [A, B]; the cast
    // spreads the strings as varargs instead of passing one nested array.
    return JavaOnlyArray.of((Object[]) read("certs").trim().split("\\s+"));
  }
}
