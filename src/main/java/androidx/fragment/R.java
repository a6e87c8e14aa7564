package androidx.fragment;

/**
 * The fragment library's R class, holding the view-tag keys it sets.
 * Callers copy these constant ints in at build time, so changing one means rebuilding them.
 */
public final class R {
public static final class id {
  public static final int fragment_container_view_tag = 2131231363;
  
  public static final int visible_removing_fragment_view_tag = 2131232740;
}
}
