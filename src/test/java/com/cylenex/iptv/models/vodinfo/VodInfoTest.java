package com.cylenex.iptv.models.vodinfo;

import android.graphics.Point;

import com.cylenex.iptv.PlayerMode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VodInfoTest {

    private static VodInfo read(String json) throws Exception {
        return new ObjectMapper().readValue(json, VodInfo.class);
    }

    @Test
    public void descriptionsAreKeyedByLanguageWithBrazilianAsPt() throws Exception {
        VodInfo info = read("{\"description_en\":\"Hello\",\"description_ar\":\"Marhaba\","
                + "\"description_fr\":\"Bonjour\",\"description_br\":\"Ola\",\"trailerLink\":\"abc\"}");
        assertEquals("Hello", info.getDescription().get("en"));
        assertEquals("Marhaba", info.getDescription().get("ar"));
        assertEquals("Bonjour", info.getDescription().get("fr"));
        assertEquals("Ola", info.getDescription().get("pt"));
        assertEquals(PlayerMode.YOUTUBE, info.getTrailerLinkType());
        info.setTrailerLink("");
        assertEquals(PlayerMode.NONE, info.getTrailerLinkType());
    }

    @Test
    public void blockedTimesAreParsedAsPairs() throws Exception {
        assertEquals(Arrays.asList(new Point(10, 20), new Point(30, 45)),
                read("{\"time\":\"10:20,30:45\"}").getTimesBlocking());
        assertNull(read("{\"time\":\"10:20,30\"}").getTimesBlocking());
        assertNull(read("{}").getTimesBlocking());
    }
}
