/*
 * Pairs a pre-process with a post-process; the wildcards let each one carry its own config class,
 * independent of the other.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * How a field value is translated: an optional pre-process and a post-process.
 */
public class TranslationProcess implements Serializable {
    private static final long serialVersionUID = 8927941370914907542L;

    /**
     * Null until set; nothing here checks that the two processes use the same script type.
     */
    private TranslationPreProcess<?> mPreProcess;
    private TranslationPostProcess<?> mPostProcess;

    public TranslationPreProcess<?> getPreProcess() {
        return mPreProcess;
    }

    public void setPreProcess(TranslationPreProcess<?> pPreProcess) {
        mPreProcess = pPreProcess;
    }

    public TranslationPostProcess<?> getPostProcess() {
        return mPostProcess;
    }

    public void setPostProcess(TranslationPostProcess<?> pPostProcess) {
        mPostProcess = pPostProcess;
    }

}
