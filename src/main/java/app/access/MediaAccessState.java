package app.access;

/**
 * Whether loading a medium needs to read or write shared storage; PermissionHelper asks for the
 * permissions that follow from it.
 */
public interface MediaAccessState
{
    boolean requiresReadAccess();

    boolean requiresWriteAccess();
}
