// Stand-in for the permissions a player or command source holds: an operator level.
package net.minecraft;

public record class_12090(int level) {
    public boolean hasPermission(class_12087 permission) {
        return level >= permission.level();
    }
}
