/*
 * Passes when Prova.main() returns without throwing any exception.
 */
import org.junit.Test;

public class ProvaTest {

    @Test
    public void mainRunsToItsEnd() throws Exception {
        Prova.main();
    }
}
