package mirerix.android.location;

/** The ghost-tracking pager: the tabs of LocationMainActivity at their IGhostTab positions. */
public class GhostMainActivity extends LocationMainActivity {
}
