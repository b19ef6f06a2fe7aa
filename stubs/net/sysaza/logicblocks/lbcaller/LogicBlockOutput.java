/* Stand-in for the platform's LogicBlockOutput: the record a logic block returns, its UI hints and its errors. */
package net.sysaza.logicblocks.lbcaller;

import java.util.List;

import net.sysaza.utilities.exceptions.FormattedErrorMessage;

import org.bson.Document;

public interface LogicBlockOutput {
    boolean isSuccess();

    List<FormattedErrorMessage> getErrorMessages();

    Document getOutputRecordData();
}
