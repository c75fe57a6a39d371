/*
 * Stand-in routes for the app base (cn.solnetro.base): feedback and the image upload host
 * (upload.image.example, used by the base's ImageUploader through core's ImageUploadClient).
 * Feedback is kept per signed-in broker (the token check of BranchMainRoutes); uploaded images are
 * kept in memory and served (image/jpeg) at the URL the upload answers with (image(server, url) reads
 * them back).
 */
package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

public class BaseRoutes {

    private static final String IMAGE_PATH = "/upload/image/";

    /** All state of these routes (cleared by reset()). */
    public static final class State {
        public final AtomicLong ids = new AtomicLong(5000);
        /** Feedback sent, oldest first: {id, brokerId, operationType, contents, description, createTime}. */
        public final List<JSONObject> feedbacks = new ArrayList<>();
        /** Image id -> the uploaded bytes. */
        public final Map<Long, byte[]> images = new LinkedHashMap<>();
    }

    public static State state(StubServer server) {
        return server.state("base", State::new);
    }

    public static void register(StubServer server) {
        server.route("/api/open/feedback/create.htm", req -> {
            JSONObject broker;
            try {
                broker = BranchMainRoutes.signedIn(server, req);
            } catch (BranchMainRoutes.Failure f) {
                return StubServer.fail(f.code, f.getMessage());
            }
            String operationType = req.param("operationType", "");
            String content = req.param("content", "");
            String description = req.param("description", "");
            if (content.trim().isEmpty() && description.trim().isEmpty()) {
                return StubServer.fail(400, "请选择反馈类型或描述您遇到的问题和建议");
            }
            State s = state(server);
            JSONObject feedback = new JSONObject(true);
            feedback.put("id", s.ids.incrementAndGet());
            feedback.put("brokerId", broker.get("id"));
            feedback.put("operationType", operationType);
            feedback.put("contents", content.isEmpty() ? new ArrayList<String>() : Arrays.asList(content.split(",")));
            feedback.put("description", description);
            feedback.put("createTime", System.currentTimeMillis());
            synchronized (s.feedbacks) {
                s.feedbacks.add(feedback);
            }
            return StubServer.ok(true);
        });
        // The signed-in broker's feedback, newest first.
        server.route("/api/open/feedback/list.htm", req -> {
            JSONObject broker;
            try {
                broker = BranchMainRoutes.signedIn(server, req);
            } catch (BranchMainRoutes.Failure f) {
                return StubServer.fail(f.code, f.getMessage());
            }
            List<JSONObject> mine = new ArrayList<>();
            State s = state(server);
            synchronized (s.feedbacks) {
                for (JSONObject f : s.feedbacks) {
                    if (f.get("brokerId").equals(broker.get("id"))) {
                        mine.add(0, f);
                    }
                }
            }
            return StubServer.page(mine, false, null);
        });
        // The image upload host: the body is the (compressed) image; answers with its URL and size.
        server.route("/api/open/upload.htm", req -> {
            if (req.body.length == 0) {
                return StubServer.fail(400, "empty image");
            }
            State s = state(server);
            long id = s.ids.incrementAndGet();
            synchronized (s.images) {
                s.images.put(id, req.body);
            }
            JSONObject result = new JSONObject(true);
            result.put("url", StubServer.ADDRESS + IMAGE_PATH + id + ".jpg");
            BufferedImage image = null;
            try {
                image = ImageIO.read(new ByteArrayInputStream(req.body));
            } catch (Exception ignored) {
            }
            result.put("width", image == null ? 0 : image.getWidth());
            result.put("height", image == null ? 0 : image.getHeight());
            return StubServer.ok(result);
        });
        // The uploaded images, at the URLs the upload answered with.
        server.route(IMAGE_PATH, req -> {
            byte[] bytes = image(server, req.path);
            return new StubServer.Raw(bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
        });
    }

    /** The bytes behind an uploaded image's URL, or null. */
    public static byte[] image(StubServer server, String url) {
        int at = url.lastIndexOf(IMAGE_PATH);
        if (at < 0) {
            return null;
        }
        String name = url.substring(at + IMAGE_PATH.length()).replace(".jpg", "");
        synchronized (state(server).images) {
            return state(server).images.get(Long.parseLong(name));
        }
    }
}
