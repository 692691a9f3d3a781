package com.valvalio.common.file;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.IFileAction;
import com.valvalio.common.util.Utility;
import com.valvalio.common.util.impl.LocalFileAction;

/**
 * 文件存储工具
 */
public class FileUtil {

    private static IFileAction fileAction;

    private FileUtil() {

    }

    /**
     * @return the file store of fileman.mode; only "local" (the default) is provided
     */
    public static synchronized IFileAction getFileAction() {
        if (fileAction == null) {
            String mode = GlobalCfg.getProperty("fileman.mode", "local");
            if (!"local".equals(mode)) {
                Utility.error("fileman.mode " + mode + " is not supported, only local");
            }
            fileAction = new LocalFileAction();
        }
        return fileAction;
    }
}
