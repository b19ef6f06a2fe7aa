/* Stand-in for the platform's LogicBlockInput: the record a logic block runs on. */
package net.sysaza.logicblocks.lbcaller;

import org.bson.Document;

public interface LogicBlockInput {
    Document getInputRecordData();
}
