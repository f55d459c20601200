/*
 * A Thread subclass that stores the DomainSuperviser passed to its constructor.
 */
package zenvizo.superviser;

class ShutdownHook extends Thread {

    DomainSuperviser domainSuperviser;
    
    ShutdownHook(DomainSuperviser domainSuperviser) {
        this.domainSuperviser= domainSuperviser;
    }

    public void run() {   
    }
}
