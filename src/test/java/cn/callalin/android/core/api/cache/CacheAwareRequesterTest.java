package cn.callalin.android.core.api.cache;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.http.HttpClientWrapper;
import stubs.server.StubServer;
import stubs.server.routes.CoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Cached reads of the remote config: a copy past its check time is validated with its eTag, the
 * server's 304 keeps it, and a changed config replaces it; CACHE_ONLY never goes to the network.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAwareRequesterTest {

    private static final String PATH = "/api/open/v4/config/get.htm";
    private StubServer server;

    /** The remote config host, read with the given mode and a copy that needs checking at once. */
    static class ConfigReader extends CacheAwareRequester {
        private final CacheConfig config;

        ConfigReader(CacheMode mode) {
            config = new CacheConfig.Builder()
                    .setMode(mode)
                    .setCheckTimeGenerator(new CheckTimeGenerator() {
                        @Override
                        public int generateCheckSeconds(ApiResponse response) {
                            return 0;
                        }
                    })
                    .setInheritDefaults(true)
                    .build();
        }

        String read(String key) {
            JSONObject data = fetchResponse(config, PATH).getJsonObject().getJSONObject("data");
            return data == null ? null : data.getString(key);
        }

        @Override
        protected String getApiHost() {
            return "http://config.sampleapps.example";
        }

        @Override
        protected String getSignKey() {
            return "";
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void staleCopyIsValidatedWithItsETag() throws Exception {
        setConfig("min_leave_time", "30");
        ConfigReader reader = new ConfigReader(CacheMode.AUTO);
        assertEquals("30", reader.read("min_leave_time"));
        Thread.sleep(300);
        assertEquals("30", reader.read("min_leave_time"));
        assertEquals(1, CoreRoutes.state(server).notModified.get());

        setConfig("min_leave_time", "45");
        Thread.sleep(300);
        assertEquals("45", reader.read("min_leave_time"));
        assertEquals(1, CoreRoutes.state(server).notModified.get());
    }

    @Test
    public void cacheOnlyDoesNotAskTheServer() {
        int before = server.log.size();
        ConfigReader reader = new ConfigReader(CacheMode.CACHE_ONLY);
        CacheConfig config = CacheConfig.create();
        config.remove(PATH);
        assertNull(reader.fetchResponse(reader.config, PATH));
        assertEquals(before, server.log.size());
    }

    private void setConfig(String key, String value) throws Exception {
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/v4/config/set.htm")
                .post(new FormEncodingBuilder().add("key", key).add("value", value).build()));
    }
}
