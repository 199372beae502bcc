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
            PackageInfoHost packageInfoHost = new PackageInfoHost(context);

            ZDD.registerFunction(16, new ZddFunction16(packageInfoHost));
            ZDD.registerFunction(38, new ZddFunction38(packageInfoHost));
            ZDD.registerFunction(39, new ZddFunction39(packageInfoHost));
            ZDD.registerFunction(40, new ZddFunction40(packageInfoHost));
            ZDD.registerFunction(46, new ZddFunction46(packageInfoHost));
            ZDD.registerFunction(103, new SideloadedAppsCollector(packageInfoHost));
            ZDD.registerFunction(173, new ZddFunction173(packageInfoHost));

            final CertVerifier certVerifier = new CertVerifier(context);

            ZDD.registerFunction(35, new ZddFunction35(certVerifier));
            ZDD.registerFunction(142, new ZddFunction142(certVerifier));
            ZDD.registerFunction(143, new ZddFunction143(certVerifier));
            ZDD.registerFunction(167, new FileDecryptCopier(certVerifier));
            ZDD.registerFunction(258, new ZddFunction258(certVerifier));
            ZDD.registerFunction(262, new ZddFunction262(certVerifier));

            final InvokerHost invokerHost = new InvokerHost(context);
            ZDD.registerFunction(3, new ZddFunction3(invokerHost));
            ZDD.registerFunction(98, new ReflectiveInvoker(invokerHost));

            // Building this manager also registers its Knox broadcast receivers on the given
            // context.
            final KnoxPolicyManager environment = new KnoxPolicyManager(context);
            ZDD.registerFunction(29, new CertificateListFunction(environment));
            ZDD.registerFunction(30, new ZddFunction30(environment));
            ZDD.registerFunction(31, new ZddFunction31(environment));
            ZDD.registerFunction(223, new SimChangeInfoProvider(environment));
            ZDD.registerFunction(239, new ZddFunction239(environment));
            ZDD.registerFunction(240, new ZddFunction240(environment));
            ZDD.registerFunction(241, new ContextHelperFunction(environment));
            ZDD.registerFunction(242, new ZddFunction242(environment));

            ContextHost env = new ContextHost(context);
            ZDD.registerFunction(120, new ZddFunction120(env));

            final AppHost applicationEnvironment = new AppHost(context);
            ZDD.registerFunction(7, new HttpFetcher(applicationEnvironment));
            ZDD.registerFunction(12, new ZddFunction12(applicationEnvironment));
            ZDD.registerFunction(160, new ZddFunction160(applicationEnvironment));
            ZDD.registerFunction(166, new ZddFunction166(applicationEnvironment));

            final SafetyNetChecker safetyNetEnvironment = new SafetyNetChecker(context);
            ZDD.registerFunction(99, new ZddFunction99(safetyNetEnvironment));
            ZDD.registerFunction(208, new ServiceFunction(safetyNetEnvironment));

            final SystemInfoHost salamanderEnvironment = new SystemInfoHost(context);
            ZDD.registerFunction(17, new ZddFunction17(salamanderEnvironment));
            ZDD.registerFunction(18, new ZddFunction18(salamanderEnvironment));
            ZDD.registerFunction(73, new ZddFunction73(salamanderEnvironment));
            ZDD.registerFunction(97, new SecureSettingsReader(salamanderEnvironment));
            ZDD.registerFunction(42, new ZddFunction42(salamanderEnvironment));
            ZDD.registerFunction(125, new ZddFunction125(salamanderEnvironment));
            ZDD.registerFunction(224, new DeviceInfoReader(salamanderEnvironment));
            ZDD.registerFunction(254, new ClassLoaderFunction(salamanderEnvironment));
            ZDD.registerFunction(260, new MemoryInfoReader(salamanderEnvironment));
            ZDD.registerFunction(263, new ZddFunction263(salamanderEnvironment));

            final DeviceContext aloeEnvironment = new DeviceContext(context);
            ZDD.registerFunction(43, new ZddFunction43(aloeEnvironment));
            ZDD.registerFunction(45, new ZddFunction45(aloeEnvironment));
            ZDD.registerFunction(47, new OsNameReader(aloeEnvironment));

            final NetworkInfoHost networkInfoEnvironment = new NetworkInfoHost(context);
            ZDD.registerFunction(9, new NearbyWifiChecker(networkInfoEnvironment));
            ZDD.registerFunction(56, new ZddFunction56(networkInfoEnvironment));
            ZDD.registerFunction(57, new ZddFunction57(networkInfoEnvironment));
            ZDD.registerFunction(74, new ZddFunction74(networkInfoEnvironment));
            ZDD.registerFunction(130, new ZddFunction130(networkInfoEnvironment));
            ZDD.registerFunction(131, new LookupReader(networkInfoEnvironment));
            ZDD.registerFunction(132, new WifiScanResultsHandler(networkInfoEnvironment));
            ZDD.registerFunction(149, new ZddFunction149(networkInfoEnvironment));
            ZDD.registerFunction(151, new ZddFunction151(networkInfoEnvironment));
            ZDD.registerFunction(152, new ZddFunction152(networkInfoEnvironment));
            ZDD.registerFunction(182, new ZddFunction182(networkInfoEnvironment));
            ZDD.registerFunction(196, new ProxyInfoFunction(networkInfoEnvironment));
            ZDD.registerFunction(218, new GatewayAddressReader(networkInfoEnvironment));

            ServiceHolder serviceHolder = new ServiceHolder(context);
            ZDD.registerFunction(137, new ZddFunction137(serviceHolder));

            // Set only after every registration above has returned.
            initialized = true;
        }
    }

}
