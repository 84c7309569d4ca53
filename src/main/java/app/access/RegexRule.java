/*
 * A single find-and-replace rule made of a regex pattern, a replacement template, an enabled flag
 * and a StringEntry of options that holds a name when one is given. apply compiles the pattern
 * lazily and caches it along with the flags it was built with. setPattern and setReplacement clear
 * that cache so the next apply recompiles. On a malformed pattern or a bad group reference, apply
 * returns its input unchanged.
 */
package app.access;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import app.download.StringUtils;

public class RegexRule
{
    private String     pattern;
    private String     replacement;
    private boolean    enabled;
    private StringEntry  options;
    private Pattern    compiled;
    private int        flags;

    public RegexRule(String name)
    {
        compiled = null;
        flags = 0;
        options = new StringEntry();

        if(StringUtils.isNotEmpty(name))
            options.setValue(StringEntry.NAME_KEY, name);

        pattern = "";
        replacement = "";
        enabled = true;
    }

    private void clearCompiled()
    {
        compiled = null;
        flags = 0;
    }

    public String apply(String text, int flags)
    {
        try
        {
            // Recompiles when nothing is cached or when the caller's flags differ from the cached
            // ones; for example, passing Pattern.CASE_INSENSITIVE after 0 forces a new compile,
            // while repeating the same flags reuses the Pattern.
            if (compiled == null || flags != this.flags)
            {
                this.flags = flags;
                compiled = Pattern.compile(pattern, flags);
            }

            // The replacement is rewritten before use: a backslash followed by a digit becomes $
            // and that digit, so "\1" refers to group 1, and \n, \r and \t become real control
            // characters unless the backslash is itself preceded by a backslash.
            return compiled.matcher(text).replaceAll(
                    StringUtils.unescape(replacement.replaceAll("\\\\(\\d)", "\\$$1")          // replace backslash digit with $digit
                            .replaceAll("(?<!\\\\)\\\\n", "\n") // replace \n with a newline
                            .replaceAll("(?<!\\\\)\\\\r", "\r")   // replace \r with a carriage return
                            .replaceAll("(?<!\\\\)\\\\t", "\t")   // replace \t with a tab
                    )
            );
        }
        catch(PatternSyntaxException ignored) {}
        catch(IndexOutOfBoundsException ignored) {}

        // Reached only after one of the two caught exceptions, for example the pattern "(" or a
        // replacement "\2" when the pattern has a single group.
        return text;
    }

    public String getPattern() { return pattern; }
    public StringEntry getOptions() { return options; }
    public String getReplacement() { return replacement; }
    public boolean hasOptions() { return options != null && options.hasValues(); }
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean value) { enabled = value; }
    public void setPattern(String value) { pattern = value; clearCompiled(); }
    public void addOption(String key, String value) { options.addValue(key, value); }
    public void setReplacement(String value) { replacement = value; clearCompiled(); }
}
