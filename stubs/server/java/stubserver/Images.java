package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in web API (not part of the app): images. A picture uploaded to a path (Store.images) is
 * given back as it was sent; any other image path the data names answers one small plain grey PNG.
 */
final class Images implements Family {

    private static final byte[] PLAIN = plainPng();

    @Override
    public void routes(final Router router) {
        router.add("GET", ".+\\.(?i:png|jpe?g|webp|gif)", call -> {
            final byte[] uploaded = call.store.images.get(call.path);
            if (uploaded != null) {
                call.send(200, "image/jpeg", uploaded);
            } else {
                call.send(200, "image/png", PLAIN);
            }
            return null;
        });
    }

    private static byte[] plainPng() {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color(0xCC, 0xCC, 0xCC).getRGB());
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
