/*
 * Builds a one-shot snapshot of JVM heap, host memory, CPU load and model, and disk space for the
 * working directory, returned as a SystemInfo. Memory figures are in MB and storage in GB, both
 * truncated by integer division. The memory and CPU probes each fall back to defaults or
 * approximations when a platform API is missing or throws.
 */
package com.belvelix.clear.core;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Scanner;

public class SystemInfoManager {

    public SystemInfo getSystemInfo() {
        Runtime runtime = Runtime.getRuntime();
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

        // RAM Stats (MB)
        long serverAllocatedRAM = runtime.maxMemory() / (1024 * 1024);
        // Used heap is committed minus free. For example, 2048 MB committed with 512 MB free gives
        // 1536 MB.
        long serverUsedRAM = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);

        // These stay at zero when the bean is not the com.sun variant.
        long totalSystemRAM = 0;
        long freeSystemRAM = 0;
        double cpuUsage = 0;

        // System RAM and CPU Load (com.sun.management.OperatingSystemMXBean)
        try {
            if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
                com.sun.management.OperatingSystemMXBean sunOsBean = (com.sun.management.OperatingSystemMXBean) osBean;
                totalSystemRAM = sunOsBean.getTotalMemorySize() / (1024 * 1024);
                freeSystemRAM = sunOsBean.getFreeMemorySize() / (1024 * 1024);

                double load = sunOsBean.getCpuLoad();
                // getCpuLoad is negative when unavailable, and then the load average times 5 is
                // used. A load of 0.37 gives 37.0, and a load average of 2.0 gives 10.0.
                cpuUsage = load >= 0 ? load * 100 : sunOsBean.getSystemLoadAverage() * 5;

                // Clamps the result, since the load average is also negative when unavailable.
                if (cpuUsage < 0) {
                    cpuUsage = 0;
                }
            }
        } catch (Exception e) {
            // Fallback
            totalSystemRAM = serverAllocatedRAM;
            // On failure the host figures fall back to heap values: total is max heap and free is
            // free within committed heap.
            freeSystemRAM = runtime.freeMemory() / (1024 * 1024);
        }

        // CPU Info (Windows/Linux specific tricks)
        String cpuName = "Unknown";
        int cpuCores = runtime.availableProcessors();

        try {
            // On Windows this environment variable holds the processor description. Elsewhere it
            // is usually absent, so /proc/cpuinfo is tried.
            String winCpu = System.getenv("PROCESSOR_IDENTIFIER");
            if (winCpu != null && !winCpu.isEmpty()) {
                cpuName = winCpu;
            } else {
                File cpuInfo = new File("/proc/cpuinfo");
                if (cpuInfo.exists()) {
                    try (Scanner scanner = new Scanner(cpuInfo)) {
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            if (line.startsWith("model name")) {
                                // The limit of 2 keeps any colons inside the name. Only the first
                                // "model name" line is used, so a many-core host reports one name.
                                // A line without a colon throws, and the catch below handles it.
                                cpuName = line.split(":", 2)[1].trim();
                                break;
                            }
                        }
                    }
                } else {
                    // When neither source exists, the OS name and architecture are reported
                    // instead.
                    cpuName = osBean.getName() + " " + osBean.getArch();
                }
            }
        } catch (Exception e) {
            // Any read or parse failure falls back to architecture plus "Processor".
            cpuName = osBean.getArch() + " Processor";
        }

        // Storage
        File root = new File(".");
        // For example, 999,999,999,999 bytes becomes 931 GB. Used space is derived from the two
        // truncated values, so it can be off by one GB.
        long totalStorage = root.getTotalSpace() / (1024 * 1024 * 1024);
        long freeStorage = root.getFreeSpace() / (1024 * 1024 * 1024);
        long usedStorage = totalStorage - freeStorage;

        return new SystemInfo(serverAllocatedRAM, serverUsedRAM, totalSystemRAM, freeSystemRAM, cpuUsage, cpuCores,
                cpuName, totalStorage, usedStorage, freeStorage);
    }

    /**
     * Plain value holder. RAM is in MB, storage in GB, and cpuUsage is a percentage.
     */
    public static class SystemInfo {
        private final long serverAllocatedRAM;
        private final long serverUsedRAM;
        private final long totalSystemRAM;
        private final long freeSystemRAM;
        private final double cpuUsage;
        private final int cpuCores;
        private final String cpuName;
        private final long totalStorage;
        private final long usedStorage;
        private final long freeStorage;

        public SystemInfo(long serverAllocatedRAM, long serverUsedRAM, long totalSystemRAM, long freeSystemRAM,
                double cpuUsage, int cpuCores, String cpuName, long totalStorage, long usedStorage, long freeStorage) {
            this.serverAllocatedRAM = serverAllocatedRAM;
            this.serverUsedRAM = serverUsedRAM;
            this.totalSystemRAM = totalSystemRAM;
            this.freeSystemRAM = freeSystemRAM;
            this.cpuUsage = cpuUsage;
            this.cpuCores = cpuCores;
            this.cpuName = cpuName;
            this.totalStorage = totalStorage;
            this.usedStorage = usedStorage;
            this.freeStorage = freeStorage;
        }

        public long getServerAllocatedRAM() {
            return serverAllocatedRAM;
        }

        public long getServerUsedRAM() {
            return serverUsedRAM;
        }

        public long getTotalSystemRAM() {
            return totalSystemRAM;
        }

        public long getFreeSystemRAM() {
            return freeSystemRAM;
        }

        public double getCpuUsage() {
            return cpuUsage;
        }

        public int getCpuCores() {
            return cpuCores;
        }

        public String getCpuName() {
            return cpuName;
        }

        public long getTotalStorage() {
            return totalStorage;
        }

        public long getUsedStorage() {
            return usedStorage;
        }

        public long getFreeStorage() {
            return freeStorage;
        }
    }
}
