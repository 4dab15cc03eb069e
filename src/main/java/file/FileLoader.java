/*
 * Decodes a File into a resource that simply wraps the same File, accepting every file it is
 * given.
 */
package file;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileLoader implements ResourceDecoder<File, File> {
    @Override
    public boolean handles(@NonNull File model, @NonNull Options options) {
        // Always true, so this decoder accepts any File regardless of options.
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File model, int width, int height, @NonNull Options options) {
        // Width and height are ignored and the file is not read, so a missing file is not detected
        // here.
        return new FileResource(model);
    }
}
