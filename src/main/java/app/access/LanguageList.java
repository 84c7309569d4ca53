/*
 * List of languages with a lookup by code and a check for more than one entry.
 */
package app.access;

import java.util.ArrayList;

import language.Language;

/** The config's interface languages. */
public class LanguageList extends ArrayList<Language>
{

    public Language findByCode(String code)
    {
        // Linear scan that returns the first language whose code equals the given one, or null.
        for (Language language : this)
        {
            if (language.getCode().equals(code))
            {
                return language;
            }
        }
        return null;
    }

    public boolean isMultiple()
    {
        return size() > 1;
    }
}
