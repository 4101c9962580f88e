package unnamed;

/**
 * An Application that injects the activities it hosts.
 */
public interface ActivityInjectorHost {
    ActivityInjector activityInjector();
}
