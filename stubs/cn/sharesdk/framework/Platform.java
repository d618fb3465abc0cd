/*
 * Plain stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform), written from the app's
 * callers. The platform is not available: share and showUser answer at once through the
 * listener's onError; it is never signed in (isValid is false) and its PlatformDb is empty.
 */
package cn.sharesdk.framework;

public class Platform {
    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    /** What a share carries; nothing is shared here, so the values are not kept. */
    public static class ShareParams {
        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setImageUrl(String imageUrl) {
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    /** Why this platform cannot be used. */
    protected Throwable unavailable() {
        return new IllegalStateException(name + " is not available");
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Here onError runs at once on the calling thread, while ShareSDK calls the listener later
     * from a worker thread.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, unavailable());
        }
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFO, unavailable());
        }
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }
}
