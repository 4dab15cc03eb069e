/*
 * Wraps a byte array as a resource whose size is the array length and whose recycling does
 * nothing, so the same array stays usable for as long as callers hold it.
 */
package buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A simple {@link Resource} that wraps a byte array.
 */
public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // A null array fails here at construction, so getSize and get can rely on a non-null
        // field.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * get hands out this very array, not a pool-backed one, so there is nothing to give back or
     * clear.
     */
    @Override
    public void recycle() {
        // Do nothing.
    }
}
