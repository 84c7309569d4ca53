/*
 * Describes one option item: a name, path and limit, enabled and hidden flags, and a usage count.
 * A new item starts enabled, not hidden and at count zero, while the limit stays 0 until set.
 * increment adds one each call, and no member sets the count back.
 */
package app.access;

public class ItemOption
{
	private String  name;
	private String  path;
	private int     limit;
    private boolean enabled;
    private boolean hidden;
    private int     count;

    public ItemOption()
    {
    	this.enabled = true;
    	this.hidden = false;
    	this.count = 0;
    }

    public int getCount() { return count; }
    public String getPath() { return path; }
    public int getLimit() {	return this.limit; }
	public String getName() { return name;	}

    public void increment() { count++; }
    public boolean isHidden() { return hidden; }
	public boolean isEnabled() { return this.enabled; }

	public void setHidden(boolean value) { hidden = value; }
	public void setEnabled(boolean value) { this.enabled = value; }
	public void setLimit(int value) { this.limit = value; }
    public void setPath(String value) { path = value; }
    public void setName(String value) { this.name = value; }

}
