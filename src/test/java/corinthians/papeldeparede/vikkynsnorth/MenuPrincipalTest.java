package corinthians.papeldeparede.vikkynsnorth;

import static corinthians.papeldeparede.vikkynsnorth.AppTestSupport.*;
import static org.junit.Assert.*;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.fragments.ImageGridFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    @Test
    public void startsOnlineOnTheImageGrid() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        assertTrue(shownFragment(activity) instanceof ImageGridFragment);
        RecyclerView grid = activity.findViewById(R.id.recy);
        long lines = Files.readAllLines(Paths.get("stubs/content/timaoimgsparede4157348papeu.txt")).size();
        assertEquals(lines, grid.getAdapter().getItemCount());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(androidx.core.view.GravityCompat.START));
    }
}
