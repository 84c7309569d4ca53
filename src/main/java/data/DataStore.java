package data;

/**
 * The application's data store, handed out by PreferencesProvider.getDataStore(). No screen
 * reads from it yet.
 */
public class DataStore {
}
