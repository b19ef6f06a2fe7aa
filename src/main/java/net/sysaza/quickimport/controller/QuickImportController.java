/*
 * Runs the import driver over each file token inside one savepoint-bounded transaction with a time
 * limit, then adds a RefreshDisplay UI hint for the app table. Tokens must already have their temp
 * files attached and be passed through setFileTokens before execute is called. A successful run is
 * committed. A failure or timeout is rolled back and reported as a QuickImportException.
 */
package net.sysaza.quickimport.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.QuickImportDriver;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.streamers.utils.TempFile;
import net.sysaza.utilities.ConfigProperties;
import net.sysaza.utilities.InterfaceHints;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.awaitility.Awaitility;
import org.awaitility.core.ConditionTimeoutException;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

public final class QuickImportController{

    private final Document response = new Document();
    private final NwContext nwCtx;
    private final String appTable;
    /**
     * The value is in milliseconds. It is read per controller from the "QuickImportTimeout"
     * property and falls back to 26000, which is 26 seconds.
     */
    private long timeout = ConfigProperties.getProperty(Integer.class, "QuickImportTimeout", 26000);
    private final QuickImportDriver driver;
    private List<FileToken> fileTokens = new ArrayList<>();

    public QuickImportController(final @NonNull NwContext nwCtx, final @NonNull String appTable, final @NonNull QuickImportDriver driver){
        Objects.requireNonNull(nwCtx, () -> "Context cannot be null.");
        Objects.requireNonNull(appTable, () -> "App Table cannot be null.");
        Objects.requireNonNull(driver, () -> "Config cannot be null.");
        this.nwCtx = nwCtx;
        this.appTable = appTable;
        this.driver = driver;
    }

    public void setTimeout(final long timeout){
        this.timeout = timeout;
    }

    public QuickImportController setFileTokens(final List<FileToken> fileTokens){
        this.fileTokens = fileTokens;
        return this;
    }

    public QuickImportController execute() throws NwException{

        // Files are imported in list order. Returning true lets the wait end after one full pass
        // over the list.
        executeInTransactionBoundary(nwCtx, () -> {
            for(FileToken fileToken : fileTokens){
                final String table = fileToken.getTable();
                final TempFile file = fileToken.getTempFile();
                driver.execute(table, file);
            }
            return true;
        });

        // The hint is added only when the transaction step returned without throwing.
        nwCtx.getUiHintsDoc().add(new InterfaceHints.Builder().setSchema(appTable).addHintType("RefreshDisplay").build());

        return this;
    }

    public Document getResponse(){
        return response;
    }

    private void executeInTransactionBoundary(final NwContext nwCtx, final Callable<Boolean> execution) throws NwException{
        // Awaitility runs the callable on a thread it creates through the pollThread factory. The
        // thread is kept in a one-slot array because the lambda can only assign into effectively
        // final locals.
        final Thread[] poller = new Thread[1];
        boolean commit = true;
        try{
            try {
                nwCtx.setSavePoint("Start - Setting QuickImport Transaction Boundary");
            } catch (NwException e) {
                throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
            }

            // The callable is evaluated every 100 ms until it returns true. An exception it throws
            // propagates out of until, and running past the timeout raises
            // ConditionTimeoutException.
            Awaitility.await().pollInterval(100, TimeUnit.MILLISECONDS)
                    .timeout(timeout, TimeUnit.MILLISECONDS)
                    .pollThread(r -> poller[0] = new Thread(r))
                    .until(execution);
        } catch(Exception e) {
            try{
                // a timed-out execution is interrupted and stops at its next row: wait for it before rolling back
                if (poller[0] != null) poller[0].join();
                nwCtx.rollback("Rolling back QuickImport transaction.");
            } catch(NwException | InterruptedException ex) {
                // The flag is cleared so that the finally block does not commit after the rollback
                // itself failed.
                commit = false;
                NwServerLogger.warning(() -> "Rollback of Quick Import Transaction failed.", ex);
                throw new QuickImportException(ex, QuickImportException.ErrorCode.TRANSACTION_ERROR);
            }

            if(e instanceof ConditionTimeoutException) {
                // The timeout is reported in seconds, so 26000 ms becomes 26.0.
                throw new QuickImportException(e, QuickImportException.ErrorCode.QUICK_IMPORT_TIMED_OUT, timeout / 1000.0);
            }
            throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
        } finally {
            if (commit) nwCtx.commit();
        }
    }

}
