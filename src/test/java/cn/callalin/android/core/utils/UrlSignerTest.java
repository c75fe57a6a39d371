package cn.callalin.android.core.utils;

import org.junit.Test;

import cn.callalin.android.core.jni.Riddle;
import cn.callalin.android.core.security.Encoding;

import static org.junit.Assert.assertEquals;

/** Signing: an old sign parameter is dropped wherever it stands, the rest is signed and sign appended. */
public class UrlSignerTest {

    private static String sign(String text) {
        return Encoding.encodeHex(Riddle.s(text, "k1"));
    }

    @Test
    public void signsPathAndQuery() {
        assertEquals("http://h.example/a?b=1&sign=" + sign("/a?b=1"),
                UrlSigner.signUrl("http://h.example/a?b=1", "k1"));
        assertEquals("http://h.example/a?sign=" + sign("/a"),
                UrlSigner.signUrl("http://h.example/a", "k1"));
    }

    @Test
    public void oldSignIsReplacedWherePlaced() {
        assertEquals("http://h.example/a?b=1&sign=" + sign("/a?b=1"),
                UrlSigner.signUrl("http://h.example/a?sign=old&b=1", "k1"));
        assertEquals("http://h.example:8080/a?b=1&sign=" + sign("/a?b=1"),
                UrlSigner.signUrl("http://h.example:8080/a?b=1&sign=old", "k1"));
    }
}
