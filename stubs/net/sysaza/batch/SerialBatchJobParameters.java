/* Stand-in for the platform's SerialBatchJobParameters: the parameters of a SerialBatchJob. */
package net.sysaza.batch;

public interface SerialBatchJobParameters extends BatchJobParameters, java.io.Serializable {
}
