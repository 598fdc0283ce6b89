// Stand-in server: the console as a command sender; it holds every permission.
package standin;

import java.util.Set;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInConsoleSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        StandInServer.get().print("[to CONSOLE] " + StandInServer.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Set.of();
    }
}
