package app.access;

import java.util.ArrayList;

/** The images of one image set. */
public class BackgroundList extends ArrayList<BackgroundItem>
{
}
