package app.update;

/**
 * Options for one update flow: its type and whether asset packs may be deleted.
 */
public abstract class UpdateOptions {
    public static final int IMMEDIATE = 1;

    /**
     * AppUpdateInfo appends this number to its key, so it must match the keys in the reply.
     */
    public abstract int getAppUpdateType();

    public abstract boolean isAllowAssetPackDeletion();

    public static UpdateOptions defaults() {
        return new AppUpdateOptions(IMMEDIATE, false);
    }
}
