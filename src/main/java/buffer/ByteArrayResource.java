package buffer;

import androidx.annotation.g0_2;

import com.bumptech.glide.load.engine.t_2;
import com.bumptech.glide.util.j_2;

/**
 * A simple {@link t_2} that wraps a byte array.
 */
public class ByteArrayResource implements t_2<byte[]> {
    /**
     * get() returns this array itself, not a copy, so writes by a caller change the resource.
     */
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = j_2.d(bytes);
    }

    @g0_2
    @Override
    public Class<byte[]> a() {
        return byte[].class;
    }

    /**
     * Size is the array length in bytes; recycle does nothing because the array is not pooled.
     */
    @g0_2
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
