package unnamed;

public class AppComponent {
}
