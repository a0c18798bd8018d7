/*
 * Binary particle swarm steps over 0/1 position vectors. A new velocity is built from the
 * particle's current velocity and its pulls toward its own best position and a supplied leader
 * position, then each bit is resampled through a sigmoid of its velocity. Leaders are picked by
 * personal-best fitness, where a lower value counts as better, either from the whole swarm or from
 * a window of neighbours.
 */
package edu.brasarex.ti.ct.bpso;

import java.util.List;
import java.util.Random;

public class BinaryPSO {
	static int c1=2;
	static int c2=2; 

	public static void updateParticleVel(Particle p, byte[] gbest){
		double[] newVelocity= new double[gbest.length];
		byte[] curPbest= p.getPbestPos();
		byte[] curPos=p.getPos();
		double[] curVel=p.getVel();
		
		// Both random weights are drawn once per call, so every dimension of this particle shares
		// the same pair.
		double w1=new Random().nextDouble();
		double w2=new Random().nextDouble();
		
		for (int i=0; i<newVelocity.length; i++){
			// With 0/1 positions each difference is -1, 0 or 1; e.g. pbest 1, pos 0, w1 0.5 adds
			// 2*0.5*1 = 1.0 to that dimension.
			newVelocity[i]=curVel[i]+c1*w1*(curPbest[i]-curPos[i])+c2*w2*(gbest[i]-curPos[i]);
		}
		p.setVel(newVelocity);
		
	}
	
	public static void updateParticlePos( Particle p){
		double[] newVel=p.getVel();
		byte[] newPos= new byte[newVel.length];
		for (int i=0; i<newVel.length; i++){
			double sig_i=sigmoid(newVel[i]);
			double rand=new Random().nextDouble();
			// The bit becomes 1 with probability sig_i, so a velocity of 0 gives an even 0.5
			// chance.
			if(sig_i<rand){
				newPos[i]=(byte)0;
			}
			else{
				newPos[i]=(byte)1;
			}
		}
		p.setPos(newPos);

	}
	
	/**
	 * Logistic function 1/(1+e^-v), mapping any velocity into (0,1).
	 */
	private static double sigmoid(double vel){
		vel=0-vel;
		double sig=1+ Math.exp(vel);
		sig=1/sig;
		return sig;
	}
	
	
	public static Particle findGbestNeighborPar(List<Particle> pars, int pIndex) {
		// The window spans up to 10 indices on each side and is clamped to the list bounds below;
		// strict < keeps the particle itself on ties.
		int neighborRange=10;
		int lowBoundIndex=pIndex-neighborRange;
		int upBoundIndex=pIndex+neighborRange;
		int gbestFitness=pars.get(pIndex).getPbest();
		int gbestIndex=pIndex;

		if (lowBoundIndex<0){
			lowBoundIndex=0;
		}
		if(upBoundIndex>=pars.size()){
			upBoundIndex=pars.size()-1;
		}
		for (int i=lowBoundIndex;i<=upBoundIndex;i++){
			if( pars.get(i).getPbest()<gbestFitness){
				gbestFitness=pars.get(i).getPbest();
				gbestIndex=i;
			}
		}
		return pars.get(gbestIndex);
	}
	
	public static Particle findGbestPar(List<Particle> pars) {
		// An empty list throws here; ties keep the earliest index.
		int gbestfitness=pars.get(0).getPbest();
		int gbestIndex=0;
		for(int i=1;i<pars.size();i++){
			if(pars.get(i).getPbest()<gbestfitness){
				gbestfitness=pars.get(i).getPbest();
				gbestIndex=i;
			}	
		}
		return pars.get(gbestIndex); 
	}

}
