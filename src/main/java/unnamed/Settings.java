package unnamed;

/** Another name for the app-wide state in AppState; all its members are inherited. */
public class Settings extends AppState {
}
