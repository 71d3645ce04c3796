// Stand-in for a runtime-permission helper library: the answer to a request.
package permissions;

import java.util.List;

public interface PermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
