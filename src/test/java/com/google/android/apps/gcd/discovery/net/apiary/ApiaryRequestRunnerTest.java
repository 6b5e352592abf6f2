package com.google.android.apps.gcd.discovery.net.apiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.clouddevices.CloudDevices;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.RegistrationTicket;
import com.google.common.io.CharStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud calls of ApiaryRequestRunner on a Cloud Devices client whose transport is
 * google-http-client's MockHttpTransport: each call answers with the next queued reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiaryRequestRunnerTest {
  /** "METHOD url" of each request sent. */
  private final List<String> sent = new ArrayList<>();
  private final List<String> bodies = new ArrayList<>();
  private final List<MockLowLevelHttpResponse> replies = new ArrayList<>();

  private final MockHttpTransport transport = new MockHttpTransport() {
    @Override
    public LowLevelHttpRequest buildRequest(String method, String url) {
      sent.add(method + " " + url);
      return new MockLowLevelHttpRequest(url) {
        @Override
        public LowLevelHttpResponse execute() throws java.io.IOException {
          bodies.add(getContentAsString());
          return replies.remove(0);
        }
      };
    }
  };

  private final ApiaryRequestRunner runner = new ApiaryRequestRunner(
      new CloudDevices.Builder(transport, GsonFactory.getDefaultInstance(), null).build());

  private void reply(int status, String json) {
    replies.add(new MockLowLevelHttpResponse().setStatusCode(status)
        .setContentType("application/json").setContent(json));
  }

  @Test
  public void registrationTicketIsAskedForTheSignedInUser() {
    reply(200, "{\"id\":\"ticket-1\",\"userEmail\":\"owner@example.com\"}");

    Response<RegistrationTicket> ticket = runner.createRegistrationTicket();

    assertTrue(String.valueOf(ticket.getError()), ticket.isSuccess());
    assertEquals("ticket-1", ticket.getSuccess().getId());
    assertTrue(sent.get(0), sent.get(0).startsWith("POST ")
        && sent.get(0).endsWith("/registrationTickets"));
    assertEquals("{\"userEmail\":\"me\"}", bodies.get(0));
  }

  @Test
  public void commandsAreListedWithOnlyTheOptionsThatAreSet() {
    reply(200, "{\"commands\":[{\"id\":\"c1\",\"deviceId\":\"dev-1\"}]}");
    reply(200, "{}");

    List<Command> commands = runner.listCommands("dev-1",
        new SearchOptions().setByUser(SearchOptions.ME).setState("")).getSuccess().getCommands();
    runner.listCommands("dev-1", new SearchOptions());

    assertEquals("c1", commands.get(0).getId());
    assertTrue(sent.get(0), sent.get(0).contains("deviceId=dev-1"));
    assertTrue(sent.get(0), sent.get(0).contains("byUser=me"));
    assertFalse(sent.get(0), sent.get(0).contains("state="));
    assertFalse(sent.get(1), sent.get(1).contains("byUser="));
  }

  @Test
  public void failuresBecomeErrorResponsesAndTheRawCommandIsAStream() throws Exception {
    reply(404, "{\"error\":{\"code\":404,\"message\":\"Command not found\"}}");
    reply(200, "{\"id\":\"c1\",\"state\":\"done\"}");

    Response<Command> missing = runner.cancelCommand("c0");
    Response<InputStream> raw = runner.getCommandAsInputStream("c1");

    assertFalse(missing.isSuccess());
    assertEquals(404, ((GoogleJsonResponseException) missing.getError().getE()).getStatusCode());
    try (InputStream stream = raw.getSuccess()) {
      assertEquals("{\"id\":\"c1\",\"state\":\"done\"}",
          CharStreams.toString(new InputStreamReader(stream, StandardCharsets.UTF_8)));
    }
  }
}
