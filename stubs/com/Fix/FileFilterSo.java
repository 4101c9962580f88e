// Stand-in for the host app's library file filter (outside code that cannot be had).
package com.Fix;

import java.io.File;
import java.io.FileFilter;

public class FileFilterSo implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".so");
    }
}
