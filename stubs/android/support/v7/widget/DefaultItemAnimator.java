// Stand-in for the support library's DefaultItemAnimator (not served): the grid does not animate.
package android.support.v7.widget;

/**
 * Animates nothing, unlike the support class.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
