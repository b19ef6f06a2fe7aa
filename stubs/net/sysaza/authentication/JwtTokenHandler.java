package net.sysaza.authentication;

import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public class JwtTokenHandler {
}
