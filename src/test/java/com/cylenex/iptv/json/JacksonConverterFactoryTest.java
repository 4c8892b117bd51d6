package com.cylenex.iptv.json;

import com.cylenex.iptv.PlayerMode;
import com.cylenex.iptv.models.music.Music;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;

public class JacksonConverterFactoryTest {

    private static final Annotation[] NONE = new Annotation[0];
    private Retrofit retrofit;

    @Before
    public void setUp() {
        retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(JacksonConverterFactory.create()).build();
    }

    @SuppressWarnings("unchecked")
    private List<Music> readMusics(byte[] json) throws Exception {
        Converter<ResponseBody, ?> in = retrofit.responseBodyConverter(
                new TypeReference<List<Music>>() {}.getType(), NONE);
        return (List<Music>) in.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    @Test
    public void requestAndResponseRoundTrip() throws Exception {
        Music music = new Music("7", "Song", "ar", "http://127.0.0.1/p.png", "http://127.0.0.1/s.mp3", "Pop");
        Converter<List<Music>, RequestBody> out = retrofit.requestBodyConverter(
                new TypeReference<List<Music>>() {}.getType(), NONE, NONE);
        RequestBody body = out.convert(Collections.singletonList(music));
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        Buffer buffer = new Buffer();
        body.writeTo(buffer);

        Music back = readMusics(buffer.readByteArray()).get(0);
        assertEquals(music, back);
        assertEquals("http://127.0.0.1/p.png", back.getPicture());
        assertEquals("http://127.0.0.1/s.mp3", back.getLink());
        assertEquals(PlayerMode.NORMAL, back.getLinkType());
    }

    @Test
    public void readsServerTextWithRawControlCharacters() throws Exception {
        Music music = readMusics("[{\"id\":\"1\",\"name\":\"A\tB\",\"linktube\":\"xyz\"}]".getBytes("UTF-8")).get(0);
        assertEquals("A\tB", music.getName());
        assertEquals(PlayerMode.YOUTUBE, music.getLinkType());
    }
}
