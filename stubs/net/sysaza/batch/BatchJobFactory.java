/*
 * Stand-in for the platform's BatchJobFactory: makes the jobs of its types. The modules register theirs in
 * META-INF/services; BatchRuntime finds them with java.util.ServiceLoader.
 */
package net.sysaza.batch;

import java.util.Set;

public interface BatchJobFactory {
    Set<BatchJobType> getTypes();

    Class<? extends BatchJobParameters> getParametersClass();

    Class<? extends BatchJobResults> getResultsClass();

    BatchJob getJobInstance(BatchJobContext jobContext);
}
