package image.compress;

import java.io.InputStream;

/**
 * 图片来源. Each call opens a new stream from the start of the image.
 */
interface ImageSource {

    InputStream openStream();
}
