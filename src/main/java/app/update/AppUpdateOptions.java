/*
 * Immutable value pair of an update type and an asset-pack-deletion flag, exposed through the
 * UpdateOptions getters and compared by value against any UpdateOptions, not only this class.
 */
package app.update;

public final class AppUpdateOptions extends UpdateOptions {
    public final int updateType;
    public final boolean allowAssetPackDeletion;

    @Override
    public final int getAppUpdateType() {
        return this.updateType;
    }

    @Override
    public final boolean isAllowAssetPackDeletion() {
        return this.allowAssetPackDeletion;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            UpdateOptions options;
            if (other instanceof UpdateOptions) {
                options =  (UpdateOptions)other;
                if (this.updateType == options.getAppUpdateType() && this.allowAssetPackDeletion == options.isAllowAssetPackDeletion()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // For type 1 and flag true: (1 ^ 1000003) is 1000002, which is multiplied by 1000003 and
        // then XORed with 1231; the flag term uses the same 1231/1237 constants as
        // Boolean.hashCode.
        return (this.updateType ^ 1000003) * 1000003 ^ (this.allowAssetPackDeletion ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "AppUpdateOptions{appUpdateType=" + this.updateType + ", allowAssetPackDeletion=" + this.allowAssetPackDeletion + "}";
    }

    public AppUpdateOptions(int updateType, boolean allowAssetPackDeletion) {
        this.updateType = updateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }
}
