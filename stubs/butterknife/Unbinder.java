/*
 * Stand-in for ButterKnife's runtime Unbinder (the runtime library is not served as a jar):
 * the interface the checked-in _ViewBinding classes implement.
 */
package butterknife;

public interface Unbinder {
    void unbind();
}
