package file;

import androidx.annotation.g0_2;

import com.bumptech.glide.load.engine.t_2;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.g_2;

import java.io.File;

/**
 * Turns a File model into a File resource directly.
 */
public class FileLoader implements g_2<File, File> {
    /**
     * Always returns true, so every file is accepted whatever the options.
     */
    @Override // com.bumptech.glide.load.g_2
    public boolean a(@g0_2 File model, @g0_2 f_2 options) {
        return true;
    }

    /**
     * Width, height and options are ignored.
     */
    @Override // com.bumptech.glide.load.g_2
    public t_2<File> b(@g0_2 File model, int width, int height, @g0_2 f_2 options) {
        return new FileResource(model);
    }
}
