package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the image CDN (urlForCdn, urlForCdnBanner, and the image_url of the stub replies):
 * GET /cdn/{any path} answers a placeholder PNG, one plain colour taken from the path, 300x300
 * (banners, paths under /banner, 750x300). Any path answers, so every image the app asks for loads.
 */
public class MediaService extends StubService {

    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    MediaService(StubData data) {
        super(data);
    }

    @Override
    StubResponse handle(StubRequest request) throws IOException {
        byte[] png = cache.get(request.path);
        if (png == null) {
            png = placeholder(request.path);
            cache.put(request.path, png);
        }
        return new StubResponse(200, "image/png", png);
    }

    static byte[] placeholder(String path) throws IOException {
        boolean banner = path.startsWith("/banner");
        int width = banner ? 750 : 300;
        int height = 300;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float hue = (path.hashCode() & 0xffff) / 65535f;
        int rgb = Color.HSBtoRGB(hue, 0.25f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
