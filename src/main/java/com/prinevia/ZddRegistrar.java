package com.prinevia;

import android.content.Context;

import com.prinevia.zdd.ZDD;

/**
 * Registers every command handler with ZDD under a numeric id. Handlers in the same group share
 * one host object built from the context.
 */
public class ZddRegistrar {

    public static boolean initialized = false;

    /**
     * synchronized together with the initialized flag, so repeated calls register only once. The
     * flag is set last, so if a call throws part way, a later call starts again from the
     * beginning.
     */
    public static synchronized void registerAll(Context context) {
        if (!initialized){
            // Ids are paired with the existing function classes by host group; the exact pairing is
            // known only to the native rules.
            PackageFilter packageInfoHost = new PackageFilter(context);

            ZDD.registerFunction(16, new AdminPackagesCommand(packageInfoHost));
            ZDD.registerFunction(38, new InstalledAppsHandler(packageInfoHost));
            ZDD.registerFunction(39, new PackageInfoQuery(packageInfoHost));
            ZDD.registerFunction(40, new PackageNameFunction(packageInfoHost));
            ZDD.registerFunction(46, new ReceiverPackageLister(packageInfoHost));
            ZDD.registerFunction(103, new SideloadedAppsCollector(packageInfoHost));
            // ZDD.registerFunction(173, new ZddFunction173(packageInfoHost)); // unavailable: no Java function known for this id

            final CertVerifier certVerifier = new CertVerifier(context);

            ZDD.registerFunction(35, new CertificateCommandHandler(certVerifier));
            ZDD.registerFunction(142, new Md5Function(certVerifier));
            ZDD.registerFunction(143, new Sha256Query(certVerifier));
            ZDD.registerFunction(167, new FileDecryptCopier(certVerifier));
            ZDD.registerFunction(258, new PublicKeyExporter(certVerifier));
            // ZDD.registerFunction(262, new ZddFunction262(certVerifier)); // unavailable: no Java function known for this id

            final EncryptionStateChecker invokerHost = new EncryptionStateChecker(context);
            ZDD.registerFunction(3, new SymlinkCheckFunction(invokerHost));
            ZDD.registerFunction(98, new ReflectiveInvoker(invokerHost));

            // Building this manager also registers its Knox broadcast receivers on the given
            // context.
            final KnoxPolicyManager environment = new KnoxPolicyManager(context);
            ZDD.registerFunction(29, new CertificateListFunction(environment));
            ZDD.registerFunction(30, new FileReadQuery(environment));
            ZDD.registerFunction(31, new ResolverCommand(environment));
            ZDD.registerFunction(223, new SimChangeInfoProvider(environment));
            ZDD.registerFunction(239, new ProviderJsonFunction(environment));
            ZDD.registerFunction(240, new BooleanFlagCommandHandler(environment));
            ZDD.registerFunction(241, new ContextHelperFunction(environment));
            ZDD.registerFunction(242, new MonitorStateFunction(environment));

            // ContextHost env = new ContextHost(context);
            // ZDD.registerFunction(120, new ZddFunction120(env)); // unavailable: no Java function known for this id

            final AppHost applicationEnvironment = new AppHost(context);
            ZDD.registerFunction(7, new HttpFetcher(applicationEnvironment));
            ZDD.registerFunction(12, new HttpRequestHandler(applicationEnvironment));
            // ZDD.registerFunction(160, new ZddFunction160(applicationEnvironment)); // unavailable: no Java function known for this id
            // ZDD.registerFunction(166, new ZddFunction166(applicationEnvironment)); // unavailable: no Java function known for this id

            final SafetyNetChecker safetyNetEnvironment = new SafetyNetChecker(context);
            ZDD.registerFunction(99, new GroupJsonFunction(safetyNetEnvironment));
            ZDD.registerFunction(208, new ServiceFunction(safetyNetEnvironment));

            final SystemInfoHost salamanderEnvironment = new SystemInfoHost(context);
            ZDD.registerFunction(17, new GlobalSettingCommandHandler(salamanderEnvironment));
            ZDD.registerFunction(18, new SecureDataJsonFunction(salamanderEnvironment));
            // ZDD.registerFunction(73, new ZddFunction73(salamanderEnvironment)); // unavailable: no Java function known for this id
            ZDD.registerFunction(97, new SecureSettingsReader(salamanderEnvironment));
            ZDD.registerFunction(42, new SystemPropertyHandler(salamanderEnvironment));
            // ZDD.registerFunction(125, new ZddFunction125(salamanderEnvironment)); // unavailable: no Java function known for this id
            ZDD.registerFunction(224, new DeviceInfoReader(salamanderEnvironment));
            ZDD.registerFunction(254, new ClassLoaderFunction(salamanderEnvironment));
            ZDD.registerFunction(260, new MemoryInfoReader(salamanderEnvironment));
            // ZDD.registerFunction(263, new ZddFunction263(salamanderEnvironment)); // unavailable: no Java function known for this id

            final DeviceContext aloeEnvironment = new DeviceContext(context);
            // ZDD.registerFunction(43, new ZddFunction43(aloeEnvironment)); // unavailable: no Java function known for this id
            // ZDD.registerFunction(45, new ZddFunction45(aloeEnvironment)); // unavailable: no Java function known for this id
            ZDD.registerFunction(47, new OsNameReader(aloeEnvironment));

            final NetworkInfoHost networkInfoEnvironment = new NetworkInfoHost(context);
            ZDD.registerFunction(9, new NearbyWifiChecker(networkInfoEnvironment));
            ZDD.registerFunction(56, new DnsServerQuery(networkInfoEnvironment));
            ZDD.registerFunction(57, new GatewayAddressHandler(networkInfoEnvironment));
            ZDD.registerFunction(74, new ServiceStatusHandler(networkInfoEnvironment));
            ZDD.registerFunction(130, new SimpleResultQuery(networkInfoEnvironment));
            ZDD.registerFunction(131, new LookupReader(networkInfoEnvironment));
            ZDD.registerFunction(132, new WifiScanResultsHandler(networkInfoEnvironment));
            ZDD.registerFunction(149, new WifiStatusHandler(networkInfoEnvironment));
            // ZDD.registerFunction(151, new ZddFunction151(networkInfoEnvironment)); // unavailable: no Java function known for this id
            // ZDD.registerFunction(152, new ZddFunction152(networkInfoEnvironment)); // unavailable: no Java function known for this id
            // ZDD.registerFunction(182, new ZddFunction182(networkInfoEnvironment)); // unavailable: no Java function known for this id
            ZDD.registerFunction(196, new ProxyInfoFunction(networkInfoEnvironment));
            ZDD.registerFunction(218, new GatewayAddressReader(networkInfoEnvironment));

            // ServiceHolder serviceHolder = new ServiceHolder(context);
            // ZDD.registerFunction(137, new ZddFunction137(serviceHolder)); // unavailable: no Java function known for this id

            // Set only after every registration above has returned.
            initialized = true;
        }
    }

}
