/*
 * Holds one PermissionHelper entry; requestCode is what onRequestPermissionsResult matches against
 * the permission currently being asked.
 */
package rentebex.handler;

/**
 * 申请的权限：名称、权限、被拒绝时的说明、请求码
 */
public class PermissionModel {
    public String name;
    public String permission;
    public String explain;
    public int requestCode;

    public PermissionModel(String name, String permission, String explain, int requestCode) {
        this.name = name;
        this.permission = permission;
        this.explain = explain;
        this.requestCode = requestCode;
    }
}
