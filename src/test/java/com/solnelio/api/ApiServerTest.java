/*
 * Calls the app's SwypeApi interface directly against a local StubServer, with a fresh server for
 * every test. Each test registers its own accounts through register() and then checks one server
 * rule: login with matching credentials, refusal of a wrong password, mutual likes becoming a
 * connection, the like quota with its unlock time, and search filtering with paging. error()
 * decodes the body of a refused call, because Retrofit leaves non-2xx bodies unparsed. Every
 * e-mail differs across tests, because registered accounts outlast a single test.
 */
package com.solnelio.api;

import com.google.gson.Gson;
import com.solnelio.TestSupport;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.profile.MyConnectionModel;
import com.solnelio.models.search.SearchPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's API interface against the stand-in backend on a free port. Robolectric only gives
 * Retrofit the Android platform it looks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    private static SwypeApi api;

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
        api = ApiFactory.getSwypeApi();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * Registers synchronously and returns the data part. A refused registration has a null body
     * and throws here.
     */
    private static AuthenticationModel register(String name, String email, String gender, String lat, String lng) throws IOException {
        RegistrationModel model = new RegistrationModel();
        model.setName(name);
        model.setEmail(email);
        model.setPassword("secret1");
        model.setGender(gender);
        model.setDob("1998-4-12");
        model.setLatitude(lat);
        model.setLongitude(lng);
        return api.register(model).execute().body().getData();
    }

    private static AuthenticationModel register(String name, String email) throws IOException {
        // These defaults put every such account at one shared spot as Female, which the search
        // test relies on.
        return register(name, email, "Female", "5.6037", "-0.1870");
    }

    private static Response<CommanResponse> like(AuthenticationModel from, AuthenticationModel to) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("like_type", 1);
        // Ids come back from the server as strings and are sent as integers here.
        params.put("fk_from_user_id", Integer.valueOf(from.getId()));
        params.put("fk_to_user_id", Integer.valueOf(to.getId()));
        return api.likeUser(from.getAccessToken(), params).execute();
    }

    private static CommanResponse error(Response<?> response) throws IOException {
        // errorBody() holds the raw JSON of a non-2xx answer and can be read only once. Gson maps
        // it onto the same CommanResponse shape that success bodies use.
        return new Gson().fromJson(response.errorBody().string(), CommanResponse.class);
    }

    @Test
    public void registerThenLogIn() throws IOException {
        AuthenticationModel user = register("Ama", "ama@example.com");
        RegistrationModel login = new RegistrationModel();
        login.setEmail("ama@example.com");
        login.setPassword("secret1");
        ResponseModel<AuthenticationModel> body = api.login(login).execute().body();
        assertEquals(200, body.getStatus());
        // The login answer must name the same account, and carry the same token, that registration
        // issued.
        assertEquals(user.getId(), body.getData().getId());
        assertEquals(user.getAccessToken(), body.getData().getAccessToken());
    }

    @Test
    public void wrongPasswordIsRefused() throws IOException {
        register("Kofi", "kofi@example.com");
        RegistrationModel login = new RegistrationModel();
        login.setEmail("kofi@example.com");
        login.setPassword("wrong");
        Response<ResponseModel<AuthenticationModel>> response = api.login(login).execute();
        assertFalse(response.isSuccessful());
        CommanResponse error = error(response);
        assertFalse(error.getMessage().isEmpty());
        assertTrue(error.isAuthorized());
    }

    @Test
    public void mutualLikeMakesConnection() throws IOException {
        AuthenticationModel esi = register("Esi", "esi@example.com");
        AuthenticationModel yaw = register("Yaw", "yaw@example.com");
        assertEquals(200, like(esi, yaw).body().getStatus());
        // Each like succeeds on its own; only the second, in the reverse direction, makes the pair
        // mutual.
        assertEquals(200, like(yaw, esi).body().getStatus());
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", esi.getId());
        params.put("skip", 0);
        List<MyConnectionModel> connections = api.getMyConnections(esi.getAccessToken(), params).execute().body().getData();
        assertEquals(1, connections.size());
        // The API returns account ids as strings but connection user ids as ints, hence the parse.
        assertEquals(Integer.parseInt(yaw.getId()), connections.get(0).getUserId());
        assertEquals(2, connections.get(0).getMatchSide());
    }

    @Test
    public void likesRunOutWithUnlockTime() throws IOException {
        AuthenticationModel liker = register("Abena", "abena@example.com");
        // Reading the quota from the server keeps the loop exact: it spends every like, each on a
        // freshly registered account, so no like is repeated.
        int available = api.getAvailableMessages(liker.getId(), liker.getAccessToken()).execute().body().getAvailableLike();
        for (int i = 0; i < available; i++) {
            assertTrue(like(liker, register("Liked " + i, "liked" + i + "@example.com")).isSuccessful());
        }
        Response<CommanResponse> response = like(liker, register("One more", "onemore@example.com"));
        assertFalse(response.isSuccessful());
        CommanResponse error = error(response);
        // timestamp is in seconds and currentTimestamp in milliseconds, hence the division. For
        // example, 1000086400 s minus 1000000000000 ms / 1000 leaves 86400 s, exactly the 24-hour
        // limit.
        long secondsLeft = error.getTimestamp() - error.getCurrentTimestamp() / 1000;
        assertTrue(secondsLeft > 0 && secondsLeft <= 24 * 60 * 60);
    }

    @Test
    public void searchFiltersAndPages() throws IOException {
        // Twelve matching women sit at the searcher's coordinates. The far account is some 46
        // degrees of latitude away, well past max_distance, and the man fails show_me, so exactly
        // 12 results are expected.
        for (int i = 0; i < 12; i++) register("Pagetest " + i, "page" + i + "@example.com");
        register("Pagetest far", "pagefar@example.com", "Female", "51.5074", "-0.1278");
        register("Pagetest man", "pageman@example.com", "Male", "5.6037", "-0.1870");
        AuthenticationModel me = register("Searcher", "searcher@example.com");
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", me.getId());
        // The filter has to match the "Pagetest" names from lower-case input.
        params.put("name", "pagetest");
        params.put("min_age", "18");
        params.put("max_age", "40");
        params.put("max_distance", "50");
        params.put("show_me", "Female");
        params.put("latitude", "5.6037");
        params.put("longitude", "-0.1870");
        params.put("skip", 0);
        SearchPojo first = api.searchUsers(me.getAccessToken(), params).execute().body();
        // Twelve matches split into a page of 10 and a page of 2. The skip value the server
        // returns is sent back as the next offset.
        assertEquals(10, first.getData().size());
        params.put("skip", first.getSkip());
        SearchPojo second = api.searchUsers(me.getAccessToken(), params).execute().body();
        assertEquals(2, second.getData().size());
        // The last item is the twelfth account registered, so the pages keep registration order.
        assertEquals("Pagetest 11", second.getData().get(1).getName());
    }
}
