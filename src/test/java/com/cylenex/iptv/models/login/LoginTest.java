package com.cylenex.iptv.models.login;

import com.cylenex.iptv.json.JacksonConverterFactory;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest {

    /** Reads a login answer the way the app's Retrofit does, through JacksonConverterFactory. */
    @SuppressWarnings("unchecked")
    private static List<Login> read(String json) throws Exception {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(JacksonConverterFactory.create()).build();
        Converter<ResponseBody, ?> converter = retrofit.responseBodyConverter(
                new TypeReference<List<Login>>() {}.getType(), new Annotation[0]);
        return (List<Login>) converter.convert(ResponseBody.create(MediaType.get("text/html"), json));
    }

    @Test
    public void loginAnswerGivesStatusExpiryAndPermissions() throws Exception {
        List<Login> logins = read("[{\"userCode\":\"123456\",\"startDate\":\"2024-01-01\","
                + "\"expireDate\":\"2030-12-31\",\"package\":\"Gold\",\"status\":\"ACTIVE\","
                + "\"channel\":\"120\",\"multi\":1,\"popcorn\":0,\"mac\":\"00:11\"}]");
        Login login = logins.get(0);
        assertEquals("ACTIVE", login.getStatus());
        assertEquals("2030-12-31", login.getExpireDate());
        assertEquals("Gold", login.getPackage());
        assertEquals("120", login.getChannelsCount());
        assertTrue(login.isMultiEnabled());
        assertFalse(login.isPopcornAllow());
        assertEquals("00:11", login.getAdditionalProperties().get("mac"));
    }

    @Test
    public void onlyOneEnablesMultiAndPopcorn() throws Exception {
        Login login = read("[{\"status\":\"EXPIRED\",\"multi\":2,\"popcorn\":1}]").get(0);
        assertEquals("EXPIRED", login.getStatus());
        assertFalse(login.isMultiEnabled());
        assertTrue(login.isPopcornAllow());
    }
}
