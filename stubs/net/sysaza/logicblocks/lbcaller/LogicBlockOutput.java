package net.sysaza.logicblocks.lbcaller;

import net.sysaza.utilities.exceptions.FormattedErrorMessage;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public interface LogicBlockOutput {
    boolean isSuccess();
    List<FormattedErrorMessage> getErrorMessages();
}
