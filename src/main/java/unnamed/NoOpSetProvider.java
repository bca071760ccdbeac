package unnamed;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public final class NoOpSetProvider implements SetProvider {
    @NonNull
    @Override
    public Set<Item> getSet() {
        // Always empty. Collections.emptySet is immutable, so callers cannot add to it.
        return Collections.emptySet();
    }
}
