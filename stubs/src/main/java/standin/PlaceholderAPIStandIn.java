// Stand-in for the PlaceholderAPI plug-in: replaces each %identifier_params% in a text with what the registered
// expansion of that identifier answers; a placeholder with no expansion, or with a null answer, stays as written.
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIStandIn extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");

    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = null;
            for (PlaceholderExpansion expansion : PlaceholderExpansion.getRegistered()) {
                if (expansion.getIdentifier().equalsIgnoreCase(m.group(1))) value = expansion.onRequest(player, m.group(2));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }
}
