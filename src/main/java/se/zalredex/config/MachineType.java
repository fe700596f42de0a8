/*
 * Classifies a machine from a string by matching it against an ordered table of regular
 * expressions, yielding an immutable type, subtype and model code. convertToMachineType walks the
 * table and returns a new MachineType for the first pattern that matches the whole string. When
 * none matches, it returns the shared DEFAULT_MACHINE_TYPE. typeToString turns a type code into a
 * short label. Types and subtypes are plain int constants, so callers compare them directly.
 */
package se.zalredex.config;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MachineType {
    public static final int INVALID_MACHINE = 0;
    public static final int WHEEL_LOADER = 1;
    public static final int EXCAVATOR = 2;
    public static final int GRADER = 3;
    public static final int COMPACTOR = 4;
    public static final int PAVER = 5;
    public static final int HAULER = 6;
    public static final int TRUCK_VM = 7;
    public static final int GENERIC = 8;

    /**
     * EXTERNAL sits apart from the codes 0 to 8 and has no case in typeToString, so it maps to
     * "UNKNOWN".
     */
    public static final int EXTERNAL = 100;

    public static class MACHINE_SUBTYPE {
        public static final int DEFAULT = 0;
        public static final int EXCAVATOR_CRAWLER = 1;
        public static final int EXCAVATOR_WHEELED = 2;
        public static final int COMPACTOR_DOUBLE_DRUM = 3;
        public static final int COMPACTOR_SOIL = 4;
        public static final int COMPACTOR_PNEUMATIC = 5;
        public static final int COMPACTOR_IC = 6;
        public static final int TRUCK_VM_TA = 7;
        public static final int COMPACTOR_COMBINATION_ROLLER = 8;
        public static final int WHEEL_LOADER_HIGH_LIFT = 9;
        public static final int EXCAVATOR_CRAWLER_SHORT_TAIL = 10;
        public static final int EXCAVATOR_WHEELED_SHORT_TAIL = 11;
        public static final int ARTICULATED_HAULER = 12;
        public static final int RIGID_HAULER = 13;
        /**
         * The pattern table pairs REACH_STACKER with the EXTERNAL type.
         */
        public static final int REACH_STACKER = 100;
    }

    /**
     * Pairs a compiled pattern with the type and subtype it assigns. The two-argument constructor
     * uses MACHINE_SUBTYPE.DEFAULT. Compiling once here means convertToMachineType never
     * recompiles a pattern per call.
     */
    private static class MachineTypeRegex {
        final int machineType;
        final int machineSubType;
        final Pattern pattern;

        private MachineTypeRegex(int machineType, String regex) {
            this(machineType, MACHINE_SUBTYPE.DEFAULT, regex);
        }

        private MachineTypeRegex(int machineType, int machineSubType, String regex) {
            this.machineType = machineType;
            this.machineSubType = machineSubType;
            pattern = Pattern.compile(regex);
        }
    }

    /**
     * The same shared instance is returned for every unmatched input, and its model is the empty
     * string.
     */
    public static final MachineType DEFAULT_MACHINE_TYPE = new MachineType(INVALID_MACHINE, MACHINE_SUBTYPE.DEFAULT, "");

    /**
     * The first match wins, so order matters. The L200 entry must stay ahead of the general L
     * pattern to keep WHEEL_LOADER_HIGH_LIFT. Without MULTILINE, "^" only matches at the start, so the leading
     * ".*" matches nothing. Leading whitespace and any trailing text are accepted. For example, "
     * L120H 12345" gives WHEEL_LOADER with model "L120H".
     */
    private static final MachineTypeRegex[] MACHINE_TYPE_REGEX = new MachineTypeRegex[] {
            new MachineTypeRegex(WHEEL_LOADER, MACHINE_SUBTYPE.WHEEL_LOADER_HIGH_LIFT, ".*^\\s*(L200).*"),
            new MachineTypeRegex(WHEEL_LOADER, ".*^\\s*(L\\d{2,3}\\w).*"),
            new MachineTypeRegex(WHEEL_LOADER, ".*^\\s*(ZCPLA).*"),
            new MachineTypeRegex(EXCAVATOR, MACHINE_SUBTYPE.EXCAVATOR_CRAWLER, ".*^\\s*(C\\d{2,3}\\w).*"),
            new MachineTypeRegex(EXCAVATOR, MACHINE_SUBTYPE.EXCAVATOR_WHEELED, ".*^\\s*(W\\d{2,3}\\w).*"),
            new MachineTypeRegex(EXCAVATOR, ".*^\\s*(ZCPDA).*"),
            new MachineTypeRegex(COMPACTOR, MACHINE_SUBTYPE.COMPACTOR_DOUBLE_DRUM, ".*^\\s*(D\\d{2,3}\\w).*"),
            new MachineTypeRegex(COMPACTOR, MACHINE_SUBTYPE.COMPACTOR_SOIL, ".*^\\s*(S\\d{2,3}\\w).*"),
            new MachineTypeRegex(COMPACTOR, MACHINE_SUBTYPE.COMPACTOR_PNEUMATIC, ".*^\\s*(T\\d{2,3}\\w).*"),
            new MachineTypeRegex(COMPACTOR, MACHINE_SUBTYPE.COMPACTOR_COMBINATION_ROLLER, ".*^\\s*(R\\d{2,3}\\w).*"),
            new MachineTypeRegex(COMPACTOR, MACHINE_SUBTYPE.COMPACTOR_IC, ".*^\\s*(ZCPIC).*"),
            new MachineTypeRegex(HAULER, MACHINE_SUBTYPE.ARTICULATED_HAULER, ".*^\\s*(A\\d{2,3}\\w).*"),
            new MachineTypeRegex(HAULER, MACHINE_SUBTYPE.ARTICULATED_HAULER, ".*^\\s*(ZCPHA).*"),
            new MachineTypeRegex(HAULER, MACHINE_SUBTYPE.RIGID_HAULER, ".*^\\s*(H\\d{2,3}\\w).*"),
            new MachineTypeRegex(PAVER, ".*^\\s*(P\\d{2,3}\\w).*"),
            new MachineTypeRegex(PAVER, ".*^\\s*(ZCPPA).*"),
            new MachineTypeRegex(GENERIC, ".*^\\s*(IP0CE).*"),
            new MachineTypeRegex(TRUCK_VM, MACHINE_SUBTYPE.TRUCK_VM_TA, ".*^\\s*(E\\s{4}\\w).*"),
            new MachineTypeRegex(TRUCK_VM, MACHINE_SUBTYPE.TRUCK_VM_TA, ".*^\\s*(ETRAS).*"),
            new MachineTypeRegex(EXTERNAL, MACHINE_SUBTYPE.REACH_STACKER, ".*^\\s*(REACH).*"),
    };

    /**
     * All three fields are final, so a MachineType never changes after construction. The private
     * constructor means instances come only from this class.
     */
    public final int type;
    public final int subType;
    public final String model;

    private MachineType(int type, int subType, String model) {
        this.type = type;
        this.subType = subType;
        this.model = model;
    }

    public static String typeToString(int machineType) {
        // HAULER maps to "ART", while INVALID_MACHINE, EXTERNAL and any other unlisted code fall
        // through to "UNKNOWN".
        switch (machineType) {
            case WHEEL_LOADER:
                return "WLO";
            case EXCAVATOR:
                return "EXC";
            case GRADER:
                return "GRA";
            case COMPACTOR:
                return "CMP";
            case PAVER:
                return "PAV";
            case HAULER:
                return "ART";
            case TRUCK_VM:
                return "TRUCK_VM";
            case GENERIC:
                return "GENERIC";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * matches() requires the whole string to match, which the trailing ".*" of each pattern
     * allows. Every pattern has exactly one group, so group(groupCount()) is the captured model
     * code. When isL180HighLift is true, the subtype is WHEEL_LOADER_HIGH_LIFT whatever pattern
     * matched. For example, "L180H" with true gives WHEEL_LOADER, WHEEL_LOADER_HIGH_LIFT and
     * "L180H", while with false the subtype is DEFAULT. "C250E" gives EXCAVATOR, EXCAVATOR_CRAWLER
     * and "C250E".
     */
    public static MachineType convertToMachineType(@NonNull String chano, boolean isL180HighLift) {
        for (MachineTypeRegex mtr : MACHINE_TYPE_REGEX) {
            Matcher matcher = mtr.pattern.matcher(chano);
            if (matcher.matches())
                return new MachineType(mtr.machineType, isL180HighLift ? MACHINE_SUBTYPE.WHEEL_LOADER_HIGH_LIFT : mtr.machineSubType, matcher.group(matcher.groupCount()));
        }
        // Also reached for an empty string, since every pattern needs its letter code after the
        // optional whitespace.
        return DEFAULT_MACHINE_TYPE;
    }
}
